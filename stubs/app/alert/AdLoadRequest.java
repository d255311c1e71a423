/*
 * Stand-in for the AdMob SDK's ad request (an ad service): an empty request made by its builder.
 */
package app.alert;

public class AdLoadRequest {

    public static class Builder {

        public AdLoadRequest build() {
            return new AdLoadRequest();
        }
    }
}
