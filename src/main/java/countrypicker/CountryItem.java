package countrypicker;

/**
 * One row of the country picker: country code, display name and flag drawable.
 */
public class CountryItem {
    private final String code;
    private final String name;
    private final int flagResId;

    public CountryItem(String code, String name, int flagResId) {
        this.code = code;
        this.name = name;
        this.flagResId = flagResId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlagResId() {
        return flagResId;
    }
}
