/*
 * Checks the first start and a later start: a fresh start creates the parameter, memo and instance
 * files, stores the agreement life cycle and shows the agreement text. A personalized app stores
 * pinLogin and, after the activity is destroyed and started again, resumes at the PIN login.
 */
package org.bradara.securememos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Html;

import org.bradara.securememos.settings.AgreementFragment;
import org.bradara.securememos.settings.LoginFragment;
import org.junit.Test;

public class StartTest extends AppRunner {

    @Test
    public void freshStartCreatesFilesAndShowsAgreement() throws Exception {
        start();
        assertTrue(file("params.xml").exists());
        assertTrue(file("memos.xml").exists());
        assertTrue(file("excluded/instance.xml").exists());
        assertEquals("agreement", param("lifeCycle"));
        assertTrue(screen() instanceof AgreementFragment);
        // The agreement resource is HTML, so it is compared as the plain text it renders to.
        assertEquals(Html.fromHtml(activity.getString(R.string.text_agreement), Html.FROM_HTML_MODE_COMPACT).toString(),
                text(ViewIds.agreement_text));
    }

    @Test
    public void laterStartResumesStoredLifeCycle() throws Exception {
        startPersonalized();
        assertEquals("pinLogin", param("lifeCycle"));
        // Tear down so the next start reads the stored life cycle from the files.
        controller.pause().stop().destroy();

        start();
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(activity.getString(R.string.text_enter_pin), text(ViewIds.text_title));
    }
}
