package elreno.service;

public enum MIMEType {
    IMAGE_UNKNOWN("image/*");

    private final String mValue;

    MIMEType(String value) {
        mValue = value;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
