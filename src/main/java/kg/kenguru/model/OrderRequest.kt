/*
 * Request entry pairing a menu identifier with an integer count.
 */
package kg.kenguru.model

data class OrderRequest(val menu_id: String, val count: Int)
