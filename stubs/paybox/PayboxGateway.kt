// Stand-in for the Paybox card payment gateway, a billing service that can't be had here: it
// answers every payment as unpaid.
package paybox

open class PayboxGateway {
    /** Pays [sum] for [orderId]; calls back with the gateway's payment id, or null when unpaid. */
    open fun pay(paymentSystem: String, sum: String, orderId: String, saveCard: Boolean, savedCardToken: String, result: (String?) -> Unit) {
        result(null)
    }
}
