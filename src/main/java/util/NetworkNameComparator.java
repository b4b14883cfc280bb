package util;

import java.util.Comparator;

import countrypicker.CountryItem;

/**
 * Orders country picker rows by their display name, ignoring case.
 */
public class NetworkNameComparator implements Comparator<CountryItem> {
    @Override
    public int compare(CountryItem a, CountryItem b) {
        return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
    }
}
