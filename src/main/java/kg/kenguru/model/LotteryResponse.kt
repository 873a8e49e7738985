/*
 * Success-flagged response wrapper carrying a list of lotteries.
 */
package kg.kenguru.model

data class LotteryResponse(val success: Boolean, val data: List<Lottery>)
