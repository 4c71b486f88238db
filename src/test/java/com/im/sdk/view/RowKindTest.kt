/*
 * Builds a view row for every combination of nine type numbers and three senders, the 27 rows
 * being named like "in4", "out4" and "center4". It then checks that each row-kind predicate,
 * called with 0 and a row, matches exactly the rows listed for it.
 */
package com.im.sdk.view

import com.im.sdk.TestHost
import com.im.sdk.TestHost.ME
import com.im.sdk.logic.info.IMMessage
import com.im.sdk.view.vo.transformToIMMessage
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RowKindTest {

    @Test
    fun eachPredicateMatchesExactlyTheRowsItNames() {
        TestHost.start()
        val ctx = TestHost.session(null)
        // A null sender gives a center row, because `isCenterSender` is true for a null or empty
        // sender.
        val senders = mapOf("in" to "uid-other", "out" to ME, "center" to null)
        val rows = listOf(3, 4, 6, 7, 10, 13, 18, 19, 20).flatMap { type ->
            senders.map { (kind, sender) -> "$kind$type" to runBlocking { IMMessage(type, sender = sender).transformToIMMessage(ctx) } }
        }
        val expected = mapOf(
            OutgoingType3 to "out3", IncomingVideo to "in4 center4", OutgoingVideo to "out4",
            IncomingType6 to "in6 center6", OutgoingType6 to "out6", IncomingType7 to "in7 center7", OutgoingType7 to "out7",
            IncomingMoment to "in10 center10", OutgoingMoment to "out10", IncomingType13 to "in13 center13", OutgoingType13 to "out13",
            CenterSenderType18 to "center18", CenterSenderType19 to "center19", CenterSenderType20 to "center20",
            IncomingNotCenterType19 to "in19", OutgoingNotCenterType19 to "out19"
        )
        // `filter` keeps row order, so the expected names are listed type by type in the order in,
        // out, center. The predicate's `toString` tells which one failed.
        expected.forEach { (predicate, names) ->
            assertEquals(predicate.toString(), names, rows.filter { predicate(0, it.second) }.joinToString(" ") { it.first })
        }
    }
}
