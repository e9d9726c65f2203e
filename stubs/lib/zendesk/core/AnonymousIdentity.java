// Stand-in for the Zendesk SDK's anonymous identity (zendesk.core.AnonymousIdentity).
package zendesk.core;

public class AnonymousIdentity {

    private String name;
    private String email;

    public static class Builder {

        private final AnonymousIdentity identity = new AnonymousIdentity();

        public Builder withNameIdentifier(String name) {
            identity.name = name;
            return this;
        }

        public Builder withEmailIdentifier(String email) {
            identity.email = email;
            return this;
        }

        public AnonymousIdentity build() {
            return identity;
        }
    }
}
