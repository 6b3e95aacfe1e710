package display;

public final class DisplayPrefs {
    public static int imageMode;
}
