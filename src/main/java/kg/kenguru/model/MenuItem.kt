/*
 * Success-flagged response wrapper carrying a list of Menu sections.
 */
package kg.kenguru.model

data class MenuItem(val success: Boolean, val data: List<Menu>)
