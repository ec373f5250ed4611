/*
 * A closed set of navigation targets for Navigator.navigate. The private constructor lets only the
 * nested classes extend Destination, so code receiving one can rely on this fixed set of types.
 * Most targets carry no data. Settings, EditMemo, Personalization, Agreement, the two secure-area
 * classes and the four login classes each hold one payload object, which is set at construction
 * and exposed read-only.
 */
package org.bradara.securememos.navigation;

import androidx.annotation.NonNull;

import org.bradara.securememos.settings.AgreementDataOut;
import org.bradara.securememos.settings.EditMemoDataOut;
import org.bradara.securememos.settings.LoginDataOut;
import org.bradara.securememos.settings.PersonalizationDataOut;
import org.bradara.securememos.settings.SecureAreaDataOut;
import org.bradara.securememos.settings.SettingsDataOut;

public abstract class Destination {
    /**
     * Payload-free destinations have no fields and no equals override, so two instances are equal
     * only by identity; compare them by class, not by instance.
     */
    public static final class Register extends Destination {
        public Register() { }
    }

    public static final class Confirm extends Destination {
        public Confirm() { }
    }

    public static final class Hint extends Destination {
        public Hint() { }
    }

    public static final class Reset extends Destination {
        public Reset() { }
    }

    public static final class Update extends Destination {
        public Update() { }
    }

    public static final class Legal extends Destination {
        public Legal() { }
    }

    public static final class Info extends Destination {
        public Info() { }
    }

    public static final class Settings extends Destination {
        private final SettingsDataOut settingsData;

        public Settings(@NonNull SettingsDataOut settingsData) {
            this.settingsData = settingsData;
        }

        public SettingsDataOut getSettingsData() {
            return settingsData;
        }

    }

    /**
     * LoginRetry, LoginPrompt, LoginSuccess and Login all wrap a LoginDataOut. Only the class
     * tells the receiver which of the four was meant.
     */
    public static final class LoginRetry extends Destination {
        private final LoginDataOut loginRetryData;

        public LoginRetry(@NonNull LoginDataOut loginRetryData) {
            this.loginRetryData = loginRetryData;
        }
        public LoginDataOut getLoginRetryData() {
            return this.loginRetryData;
        }
    }

    public static final class Lock extends Destination {
        public Lock() { }
    }

    public static final class About extends Destination {
        public About() { }
    }

    public static final class Search extends Destination {
        public Search() { }
    }

    /**
     * SecureAreaReturn and SecureArea share the SecureAreaDataOut payload type and differ only by
     * class.
     */
    public static final class SecureAreaReturn extends Destination {
        private final SecureAreaDataOut secureAreaReturnData;

        public SecureAreaReturn(@NonNull SecureAreaDataOut secureAreaDataOut) {
            this.secureAreaReturnData = secureAreaDataOut;
        }
        public SecureAreaDataOut getSecureAreaReturnData() {
            return this.secureAreaReturnData;
        }
    }

    public static final class SecureArea extends Destination {
        private final SecureAreaDataOut secureAreaData;

        public SecureArea(@NonNull SecureAreaDataOut secureAreaDataOut) {
            this.secureAreaData = secureAreaDataOut;
        }
        public SecureAreaDataOut getSecureAreaData() {
            return this.secureAreaData;
        }
    }

    /**
     * Carries the EditMemoDataOut for this target. Like the other payloads, it cannot be replaced
     * after construction.
     */
    public static final class EditMemo extends Destination {
        private final EditMemoDataOut editMemoData;

        public EditMemo(@NonNull EditMemoDataOut editMemoData) {
            this.editMemoData = editMemoData;
        }
        public EditMemoDataOut getEditMemoData() {
            return this.editMemoData;
        }
    }

    public static final class Close extends Destination {
        public Close() { }
    }

    public static final class Help extends Destination {
        public Help() { }
    }

    public static final class Exit extends Destination {
        public Exit() { }
    }

    public static final class LoginPrompt extends Destination {
        private final LoginDataOut loginPromptData;

        public LoginPrompt(@NonNull LoginDataOut loginDataOut) {
            this.loginPromptData = loginDataOut;
        }
        public LoginDataOut getLoginPromptData() {
            return this.loginPromptData;
        }
    }

    public static final class LoginSuccess extends Destination {
        private final LoginDataOut loginSuccessData;

        public LoginSuccess(@NonNull LoginDataOut loginDataOut) {
            this.loginSuccessData = loginDataOut;
        }
        public LoginDataOut getLoginSuccessData() {
            return this.loginSuccessData;
        }
    }

    public static final class Login extends Destination {
        private final LoginDataOut loginData;

        public Login(@NonNull LoginDataOut loginDataOut) {
            this.loginData = loginDataOut;
        }
        public LoginDataOut getLoginData() {
            return this.loginData;
        }
    }

    public static final class Personalization extends Destination {
        private final PersonalizationDataOut personalizationData;

        public Personalization(@NonNull PersonalizationDataOut personalizationDataOut) {
            this.personalizationData = personalizationDataOut;
        }
        public PersonalizationDataOut getPersonalizationData() {
            return this.personalizationData;
        }
    }

    /**
     * The AgreementDataOut payload is fixed at construction and has no setter.
     */
    public static final class Agreement extends Destination {
        private final AgreementDataOut agreementData;

        public Agreement(@NonNull AgreementDataOut agreementDataOut) {
            this.agreementData = agreementDataOut;
        }
        public AgreementDataOut getAgreementData() {
            return this.agreementData;
        }
    }

    public static final class Back extends Destination {
        public Back() { }
    }

    public static final class Home extends Destination {
        public Home() { }
    }

    /**
     * Because this constructor is private, only classes nested inside Destination can call it, and
     * each of them does so implicitly.
     */
    private Destination() { }
}
