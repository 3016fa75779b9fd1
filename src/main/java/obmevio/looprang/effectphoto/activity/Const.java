/*
 * Static settings shared by the activities: store and privacy-policy links, and isShow, the switch
 * checked before the native ads are requested.
 */
package obmevio.looprang.effectphoto.activity;

public class Const {

    public static String MoreApp = "https://play.google.com/store/apps/developer?id=Sample+Studio";

    public static String PRIVACY_POLICY = "<a href='https://sample-studio.example/privacy'> ( " + "Privacy Policy" + " )</a>";
    public static String PRIVACY_POLICY2 = "https://sample-studio.example/privacy";

    public static boolean isShow = true;
}
