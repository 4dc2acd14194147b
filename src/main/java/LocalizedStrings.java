/*
 * Holds the UI string tables and number-format symbols as static state, loading the tables on
 * first use from the bundled resource /de.loc. getString returns a plain string by index, and
 * getFormatted wraps a value between the prefix and suffix at the same index. If loading fails,
 * the getters return an empty string and try again on the next call, because loaded stays false.
 * The symbol fields get fixed defaults in the static initializer and are not read from the
 * resource.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LocalizedStrings {
    private static String[] plainStrings;
    private static String[] formatPrefixes;
    private static String[] formatSuffixes;
    private static String[][] argStrings;
    private static short[][] argIndexes;
    public static String dateSeparator;
    public static String timeSeparator;
    public static String listSeparator;
    public static String currencySymbol;
    public static String unknownText;
    public static char permilleSign;
    public static char percentSign;
    public static char decimalSeparator;
    public static char groupSeparator;
    public static char altGroupSeparator;
    public static char zeroDigit;
    public static char minusSign;
    public static String languageName;
    public static String languageCode;
    /**
     * Set only after a full read, by load itself or by loadDefault.
     */
    private static boolean loaded;
    private static boolean loadFailed;

    private static void loadDefault() {
        try {
            loadResource("/de.loc");
            loaded = true;
            loadFailed = false;
        } catch (IOException e) {
            loadFailed = true;
        }

    }

    public static final String getString(int index) {
        if (!loaded) {
            loadDefault();
            if (loadFailed) {
                return "";
            }
        }

        // No bounds check: index must be below the count read from the resource.
        return plainStrings[index];
    }

    public static final String getFormatted(int index, String value) {
        if (!loaded) {
            loadDefault();
            if (loadFailed) {
                return "";
            }
        }

        return formatPrefixes[index] + value + formatSuffixes[index];
    }

    /**
     * A missing resource is reported as an IOException, and the stream is closed whether or not
     * parsing succeeds.
     */
    public static void loadResource(String path) throws IOException {
        InputStream stream;
        // The leading slash makes the lookup path absolute.
        if ((stream = LocalizedStrings.class.getResourceAsStream(path)) == null) {
            throw new IOException();
        } else {
            try {
                load(new DataInputStream(stream));
            } finally {
                stream.close();
            }
        }
    }

    /**
     * Format: an int count and that many UTF strings; an int count and that many prefix/suffix UTF
     * pairs; an int group count, then for each group an unsigned-byte count followed by that many
     * pairs of an unsigned-byte index and a UTF text. Each table replaces the old one as soon as
     * it is fully read, so a failure partway leaves the earlier tables already replaced.
     */
    public static void load(DataInputStream stream) throws IOException {
        String[] strings = new String[stream.readInt()];

        for (int i = 0; i < strings.length; ++i) {
            strings[i] = stream.readUTF();
        }

        plainStrings = strings;
        int formatCount = stream.readInt();
        String[] prefixes = new String[formatCount];
        String[] suffixes = new String[formatCount];

        for (int i = 0; i < formatCount; ++i) {
            prefixes[i] = stream.readUTF();
            suffixes[i] = stream.readUTF();
        }

        formatPrefixes = prefixes;
        formatSuffixes = suffixes;
        int groupCount = stream.readInt();
        String[][] groupStrings = new String[groupCount][];
        short[][] groupIndexes = new short[groupCount][];

        for (int i = 0; i < groupCount; ++i) {
            short[] indexes = new short[stream.readUnsignedByte()];
            String[] texts = new String[indexes.length];

            for (int j = 0; j < indexes.length; ++j) {
                indexes[j] = (short) stream.readUnsignedByte();
                texts[j] = stream.readUTF();
            }

            groupStrings[i] = texts;
            groupIndexes[i] = indexes;
        }

        argIndexes = groupIndexes;
        argStrings = groupStrings;
        loaded = true;
        loadFailed = false;
    }

    static {
        LocalizedStrings.zeroDigit = '0';
        LocalizedStrings.unknownText = "?";
        LocalizedStrings.permilleSign = '\u2030';
        LocalizedStrings.percentSign = '%';
        LocalizedStrings.altGroupSeparator = ',';
        LocalizedStrings.decimalSeparator = '.';
        LocalizedStrings.groupSeparator = ',';
        LocalizedStrings.minusSign = '-';
        LocalizedStrings.dateSeparator = null;
        LocalizedStrings.timeSeparator = null;
        LocalizedStrings.listSeparator = null;
        LocalizedStrings.currencySymbol = null;
        LocalizedStrings.languageName = "Deutsch";
        LocalizedStrings.languageCode = "de";
    }
}
