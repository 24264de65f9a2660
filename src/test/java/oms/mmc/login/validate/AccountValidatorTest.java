/*
 * Checks the static Validator rules for phone numbers, SMS codes and passwords under a plain
 * Application. Every rejected input must also leave a toast with the matching hint, which
 * assertHint compares against the resource string and then clears. The boolean argument of
 * validatePhone chooses between the strict eleven-digit rule and the looser rule used for other
 * regions.
 */
package oms.mmc.login.validate;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.xiuxingzhe_lib.R;

import static org.junit.Assert.*;

/** The login screens' input rules, with the hint each failure shows (a plain application: no store). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assertHint(int res) {
        assertEquals(context.getString(res), ShadowToast.getTextOfLatestToast());
        // Resetting after each check means the next assertion sees only the toast its own input
        // raised.
        ShadowToast.reset();
    }

    @Test
    public void phoneRule() {
        // With true, a phone must be eleven digits starting with 1: a leading 2, ten or twelve
        // digits, or a letter all fail.
        assertTrue(Validator.validatePhone(context, true, "13800000000"));
        // With false, both eleven and eight digits pass, while seven digits or a leading plus sign
        // fail.
        assertTrue(Validator.validatePhone(context, false, "85212345678"));
        assertTrue(Validator.validatePhone(context, false, "12345678"));
        for (String wrong : new String[]{"23800000000", "1380000000", "138000000001", "1380000000a"}) {
            assertFalse(wrong, Validator.validatePhone(context, true, wrong));
            assertHint(R.string.linghit_login_hint_phone_3);
        }
        assertFalse(Validator.validatePhone(context, false, "1234567"));
        assertHint(R.string.linghit_login_hint_phone_3);
        assertFalse(Validator.validatePhone(context, false, "+8612345678"));
        assertHint(R.string.linghit_login_hint_phone_3);
        // An empty phone gets its own hint, which differs from the hint for a malformed number.
        assertFalse(Validator.validatePhone(context, true, ""));
        assertHint(R.string.linghit_login_hint_phone);
    }

    @Test
    public void codeRule() {
        // Codes of four to eight digits pass; three or nine digits, a letter, or an empty code all
        // fail with one hint.
        assertTrue(Validator.validateQuickNumber(context, "1234"));
        assertTrue(Validator.validateQuickNumber(context, "12345678"));
        for (String wrong : new String[]{"123", "123456789", "12a4", ""}) {
            assertFalse(wrong, Validator.validateQuickNumber(context, wrong));
            assertHint(R.string.linghit_login_hint_quick_number4);
        }
    }

    @Test
    public void passwordRule() {
        // Six characters mixing letters and digits pass, and so do the symbols _ - @ & = in
        // "A1_-@&=b".
        assertTrue(Validator.validatePassword(context, "abc123"));
        assertTrue(Validator.validatePassword(context, "A1_-@&=b"));
        // Letters only, digits only, five or nineteen characters, a space, or # each fail with the
        // same hint.
        for (String wrong : new String[]{"abcdef", "123456", "ab12c", "abc1234567890123456", "abc 123", "abc12#"}) {
            assertFalse(wrong, Validator.validatePassword(context, wrong));
            assertHint(R.string.linghit_login_hint_password_9);
        }
        // An empty password gets its own hint, which differs from the format hint above.
        assertFalse(Validator.validatePassword(context, ""));
        assertHint(R.string.linghit_login_hint_password_1);
    }
}
