// Stand-in for the PBS Passport sign-in service, which is not rebuilt: it knows no account unless
// a test's own call sets one.
package stubs

import java.time.ZonedDateTime

object SignInService {

    class Account(val login: String, val passportExpiration: ZonedDateTime?)

    /** Set only by a test's own call. */
    var account: Account? = null

    fun passportExpiration() = account?.passportExpiration

    fun acceptsLogin(login: String) = account?.login == login
}
