package elreno.domain;

/**
 * Categories of the analytics events the app sends itself; the readable value is what is reported.
 */
public enum ElrenoGACategory {
    LOYALTY("Loyalty"),
    MEDIA("Media"),
    EVENT("Event");

    private final String mReadableValue;

    ElrenoGACategory(String readableValue) {
        mReadableValue = readableValue;
    }

    public String getReadableValue() {
        return mReadableValue;
    }
}
