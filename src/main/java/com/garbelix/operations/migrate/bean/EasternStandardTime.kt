/*
 * Holds one moment as a Date, a seconds-based timestamp and a text form rendered at a fixed GMT-5
 * offset. Each init method parses or converts its input and then sets all three values together.
 * If parsing fails, the method logs and leaves the existing values as they were. The shared
 * companion formatters are reused by every instance.
 */
package com.garbelix.operations.migrate.bean

import com.garbelix.operations.migrate.utils.Log
import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class EasternStandardTime : Serializable {

    companion object {

        val TAG = "EasternStandardTime"
        val FORMAT_WITH_SECOND = "yyyy-MM-dd HH:mm:ss"
        val FORMAT_WITHOUT_SECOND = "yyyy-MM-dd HH:mm"

        val DATE_FORMAT_WITH_SECOND = SimpleDateFormat(FORMAT_WITH_SECOND, Locale.US)
        val DATE_FORMAT_WITHOUT_SECOND = SimpleDateFormat(FORMAT_WITHOUT_SECOND, Locale.US)

        init {
            // This is a fixed offset with no daylight-saving shift, so parsing and formatting
            // always treat times as exactly five hours behind GMT.
            DATE_FORMAT_WITH_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
            DATE_FORMAT_WITHOUT_SECOND.timeZone = TimeZone.getTimeZone("GMT-5:00")
        }

    }

    @Suppress("unused")
    var dateValue: Date? = null
        private set
    @Suppress("unused")
    var stringValue: String? = null
        private set
    @Suppress("unused")
    var timestamp: Long? = null
        private set


    /**
     * Tries the seconds pattern first and falls back to the minutes-only pattern, so text with no
     * seconds part still parses. It returns null after logging if neither pattern matches.
     */
    private fun generatorDate(dateStr: String): Date? {
        var date: Date?

        try {
            date = DATE_FORMAT_WITH_SECOND.parse(dateStr)
        } catch (e: ParseException) {
            try {
                date = DATE_FORMAT_WITHOUT_SECOND.parse(dateStr)
            } catch (e: ParseException) {
                date = null
                Log.e(TAG, "Please checking date format is $FORMAT_WITH_SECOND or $FORMAT_WITHOUT_SECOND.", e)
            }

        }

        return date
    }

    /**
     * Integer division truncates toward zero, so 1500 ms becomes 1 second.
     */
    private fun getTimestampOfSecond(date: Date): Long = date.time / 1000

    /**
     * When parsing gives null, none of the three values are touched.
     */
    fun initFromString(dateStr: String) {
        generatorDate(dateStr)?.let { date ->
            timestamp = getTimestampOfSecond(date)
            dateValue = date
            stringValue = DATE_FORMAT_WITH_SECOND.format(date)
        }

    }

    @Suppress("unused")
    fun initWithTimestampOfSecond(timestamp: Long) {
        this.timestamp = timestamp
        // Converts seconds back to milliseconds; the stored timestamp is kept exactly as passed.
        val date = Date(timestamp * 1000)
        dateValue = date
        stringValue = DATE_FORMAT_WITH_SECOND.format(date)
    }

    /**
     * The given pattern is parsed in the JVM default time zone, not GMT-5, yet stringValue is
     * still formatted at GMT-5. An invalid pattern makes the SimpleDateFormat constructor throw
     * IllegalArgumentException, which the generic catch logs.
     */
    fun initFromString(dateStr: String, dateFormatStr: String) {
        try {
            SimpleDateFormat(dateFormatStr, Locale.US).parse(dateStr)?.let { date ->
                timestamp = getTimestampOfSecond(date)
                dateValue = date
                stringValue = DATE_FORMAT_WITH_SECOND.format(date)
            } ?: Log.e(TAG, "Please checking date format is " + dateFormatStr + ".format is valid.")
        } catch (e: ParseException) {
            Log.e(TAG, "Please checking date format is $dateFormatStr.", e)
        } catch (e: Exception) {
            Log.e(TAG, "Please checking ${dateFormatStr} is valid.", e)
        }


    }

    override fun toString(): String {
        return "EasternStandardTime(timestamp=$timestamp, dateValue=$dateValue, stringValue=$stringValue)"
    }


}
