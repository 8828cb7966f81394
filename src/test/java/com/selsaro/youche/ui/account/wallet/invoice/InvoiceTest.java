/*
 * Drives the invoice screen under Robolectric from a reset server. It launches the screen by an
 * explicit Intent, follows each of its two links to the screen that link starts, and checks that
 * the back arrow finishes the screen. Host does the launching and clicking, and keeps the queue of
 * started Intents, each read with a wait limit in milliseconds.
 */
package com.selsaro.youche.ui.account.wallet.invoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Host;

/** The invoice screens nothing in the program starts: declared, and working when started by an Intent (job 30). */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTest {

    @Test
    public void invoiceScreenOpensClaimAndRecordAndGoesBack() {
        Flow.freshServer();
        InvoiceActivity invoice = Host.launch(new Intent(Host.app(), InvoiceActivity.class));
        assertTrue(Host.screenText(invoice).startsWith("发票 | "));
        Host.click(invoice.findViewById(R.id.tv_invoice_get));
        // The claim link only starts an Intent. Launching that Intent separately proves the named
        // class is declared and can be created.
        Intent claim = Host.nextStarted(1000);
        assertEquals(GetInvoiceActivity.class.getName(), claim.getComponent().getClassName());
        assertTrue(Host.launch(claim) instanceof GetInvoiceActivity);
        Host.click(invoice.findViewById(R.id.tv_invoice_record));
        // The record Intent is launched straight from the queue, and its screen text must be
        // exactly the title.
        InvoiceRecordActivity record = Host.launch(Host.nextStarted(1000));
        assertEquals("开票记录", Host.screenText(record));
        Host.click(invoice.findViewById(R.id.iv_back));
        assertTrue(invoice.isFinishing());
    }
}
