/*
 * Checks the DBFlow bean tables the jobs use by saving, updating, querying and deleting rows
 * through the generated _Table columns. Each test opens the database in open and destroys it in
 * close, and expects to start from empty tables: the first transaction saved is expected to get id
 * 1, and one user save is expected to leave exactly one row.
 */
package com.telvinix.mitpv.nextpay.beans

import android.app.Application
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.kotlinextensions.or
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The app's local tables (database nextpay3) through the kept _Table adapters, as the jobs use them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocalTablesTest {

    /**
     * Every test queries through FlowManager, so it is initialised from the Robolectric
     * application before each test and torn down by close after it.
     */
    @Before
    fun open() = FlowManager.init(FlowConfig.Builder(RuntimeEnvironment.getApplication()).build())

    @After
    fun close() = FlowManager.destroy()

    @Test
    fun savingAUserAgainUpdatesItsRowAndDeleteRemovesIt() {
        // isSMS is set here but isCancel is not, so the false read back for isCancel is the
        // column's default.
        val user = BeanUser().apply { user = "ana"; pin = "1234"; isSMS = true }
        user.save()
        user.pin = "9999"
        // The second save must update the same row rather than insert one, since the assertions
        // below expect a single row holding the new pin.
        user.save()

        val stored = SQLite.select().from(BeanUser::class.java).queryList()
        assertEquals(1, stored.size)
        assertEquals("9999", stored[0].pin)
        assertTrue(stored[0].isSMS)
        assertFalse(stored[0].isCancel)
        stored[0].delete()
        assertTrue(SQLite.select().from(BeanUser::class.java).queryList().isEmpty())
    }

    @Test
    fun offlineSalesAreListedByStOfflineAndTheirXmlFoundById() {
        // Rows A and B differ in stOffline, so a filter on "1" must return only A. The local
        // transaction reuses id "A", which is how its XML is found for that offline sale.
        BeanOfflineTransactions().apply { id = "A"; status = "Pendiente de cobro"; stOffline = "1" }.save()
        BeanOfflineTransactions().apply { id = "B"; stOffline = "0" }.save()
        BeanLocalTransactions().apply { id = "A"; xml = "<xml/>" }.save()

        val offline = SQLite.select().from(BeanOfflineTransactions::class.java)
            .where(BeanOfflineTransactions_Table.stOffline.`is`("1")).queryList()
        assertEquals(listOf("A"), offline.map { it.id })
        offline[0].status = "Cancelada"
        // update() returns true once the row is written; the row is then read again by id to show
        // the new status was stored, not only changed on the bean.
        assertTrue(offline[0].update())
        assertEquals("Cancelada", SQLite.select().from(BeanOfflineTransactions::class.java)
            .where(BeanOfflineTransactions_Table.id.eq("A")).queryList()[0].status)
        assertEquals("<xml/>", SQLite.select().from(BeanLocalTransactions::class.java)
            .where(BeanLocalTransactions_Table.id.`is`("A")).queryList()[0].xml)
    }

    @Test
    fun transactionsGetTheirIdAndAreSelectedByOperationInDateOrder() {
        // sale saves each bean as it builds it, so ids are generated in call order: VENTA gets 1,
        // DEVOLUCION 2 and OTRA 3. Saving VENTA again after changing its amount keeps id 1.
        val sale = sale("VENTA", "02/03/2024")
        sale("DEVOLUCION", "01/03/2024")
        sale("OTRA", "03/03/2024")
        assertEquals(1, sale.id)
        sale.amount = "10.00"
        sale.save()

        val tp = BeanTransaction_Table.tpOperation
        // Only the DEVOLUCION row matches CANCELACION or DEVOLUCION, so the ids come back as [2].
        assertEquals(listOf(2), SQLite.select().from(BeanTransaction::class.java)
            .where(tp.eq("CANCELACION") or tp.eq("DEVOLUCION")).queryList().map { it.id })
        // OTRA is left out by the operation filter. date holds day-first text and is ordered as
        // text, so the DEVOLUCION row (id 2) sorts ahead of the VENTA row (id 1).
        val all = SQLite.select().from(BeanTransaction::class.java)
            .where(tp.eq("VENTA") or tp.eq("CANCELACION") or tp.eq("DEVOLUCION"))
            .orderBy(BeanTransaction_Table.date, true).queryList()
        assertEquals(listOf(2, 1), all.map { it.id })
        // all[1] is the VENTA row, so its amount proves the re-save stored the change.
        assertEquals("10.00", all[1].amount)
    }

    @Test
    fun clearDataEmptiesTheFiveTablesAndKeepsTransactions() {
        BeanUser().apply { user = "ana" }.save()
        BeanLines().apply { id = "1"; description = "Vida" }.save()
        BeanPromotory().apply { id = "1"; key = "03"; description = "3 meses" }.save()
        BeanOfflineTransactions().apply { id = "A" }.save()
        BeanLocalTransactions().apply { id = "A" }.save()
        sale("VENTA", "01/03/2024")

        // Only the five listed tables are emptied; BeanTransaction is not passed, so its single
        // row is still there afterwards.
        Delete.tables(
            BeanUser::class.java, BeanLines::class.java, BeanPromotory::class.java,
            BeanOfflineTransactions::class.java, BeanLocalTransactions::class.java
        )

        assertTrue(SQLite.select().from(BeanUser::class.java).queryList().isEmpty())
        assertTrue(SQLite.select().from(BeanLines::class.java).queryList().isEmpty())
        assertTrue(SQLite.select().from(BeanPromotory::class.java).queryList().isEmpty())
        assertTrue(SQLite.select().from(BeanOfflineTransactions::class.java).queryList().isEmpty())
        assertTrue(SQLite.select().from(BeanLocalTransactions::class.java).queryList().isEmpty())
        assertEquals(1, SQLite.select().from(BeanTransaction::class.java).queryList().size)
    }

    /**
     * Returns the saved bean so callers can read the id generated on save.
     */
    private fun sale(operation: String, day: String) =
        BeanTransaction().apply { tpOperation = operation; date = day; save() }
}
