// Stand-in for the native pjsua2 SIP stack (org.pjsip.pjsua2), which no registry serves: only the
// members the app calls, no network.

package org.pjsip.pjsua2;

public class Account {
    AccountConfig config;
    boolean registered;

    public void create(AccountConfig config, boolean makeDefault) {
        this.config = config;
        Endpoint.instance().accounts.add(this);
    }

    public boolean isValid() {
        return config != null;
    }

    /** Registers (renew) or unregisters at the registrar and reports the outcome in onRegState. */
    public void setRegistration(boolean renew) {
        if (!isValid())
            throw new RuntimeException("account not created");
        registered = renew;
        Endpoint.instance().log((renew ? "registered " : "unregistered ") + config.getIdUri());
        // Calls onRegState with OK before returning, unlike pjsua2, which reports the registrar's
        // later answer asynchronously.
        onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, renew ? 300 : 0));
    }

    public AccountInfo getInfo() {
        return new AccountInfo();
    }

    public void delete() {
        Endpoint endpoint = Endpoint.instance();
        if (endpoint != null)
            endpoint.accounts.remove(this);
        config = null;
        registered = false;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onInstantMessage(OnInstantMessageParam prm) {
    }

    public void onInstantMessageStatus(OnInstantMessageStatusParam prm) {
    }
}
