/*
 * Declares fixed registrar constants, each holding a display label that toString returns instead
 * of the constant name.
 */
package Meldelix.UserAcquisition.Android.enums;

public enum Registrar
{
    FACEBOOK("Facebook"),
    GOOGLE_PLUS("Google Plus"),
    GAME_CENTER("Game Center"),
    GWF("GWF"),
    EMAIL("Email");

    private Registrar(String name)
    {
        mName = name;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    private String mName;
}
