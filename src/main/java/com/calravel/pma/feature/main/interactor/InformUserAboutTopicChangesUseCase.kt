package com.calravel.pma.feature.main.interactor

import android.content.Context
import com.calravel.App
import com.calravel.R
import dagger.hilt.android.qualifiers.ApplicationContext
import io.reactivex.rxjava3.core.Single
import javax.inject.Inject

class InformUserAboutTopicChangesUseCase @Inject constructor(
    @ApplicationContext private val app: Context
) {
    /** True once when the push topics differ from those kept on the previous run; a first run keeps them. */
    fun execute(): Single<Boolean> = Single.fromCallable {
        val topics = app.resources.getStringArray(R.array.push_topics).sorted().joinToString(",")
        val kept = App.getSettings().pushTopics
        val previous = kept.get()
        kept.set(topics)
        previous.isNotEmpty() && previous != topics
    }
}
