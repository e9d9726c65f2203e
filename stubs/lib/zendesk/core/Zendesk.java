// Stand-in for the Zendesk SDK's core singleton (zendesk.core.Zendesk): keeps the identity the app sets.
package zendesk.core;

public enum Zendesk {
    INSTANCE;

    private AnonymousIdentity identity;

    public void setIdentity(AnonymousIdentity identity) {
        this.identity = identity;
    }
}
