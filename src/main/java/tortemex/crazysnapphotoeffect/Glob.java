package tortemex.crazysnapphotoeffect;

/**
 * Values shared across the app's screens.
 */
public class Glob {

    /**
     * Saved pictures go to a folder of this name at the root of external storage.
     */
    public static String app_name = "PhotoCollage";
    /**
     * Id of the newest sticker added in the editor.
     */
    public static int intImageId;
    /**
     * How many stickers the editor has added.
     */
    public static int intCount = 0;
}
