/*
 * Runs the lib without a bean: it sets the user, schema, endpoint and auth, starts checks every 10
 * s after a 5 s delay, then loops so the program keeps running.
 */
package hr.selsano.forms.autonotify;

public class Main {

    public static void main(String[] args) {
        AutoNotifyLib AutoNotify = new AutoNotifyLib(null);

        AutoNotify.setProperty("MISH_USER","demo_user");
        AutoNotify.setProperty("MISH_SHEMA","1");
        AutoNotify.setProperty("ORDS_ENDPOINT_URL","http://ords.example:8081/ords/pdb1/mish/autonotify/check");
        AutoNotify.setProperty("ORDS_ENDPOINT_AUTH","AUTH_TOKEN_PLACEHOLDER");
        AutoNotify.setProperty("TIMER_START","10|5");

        while (true) {} 
    }

}
