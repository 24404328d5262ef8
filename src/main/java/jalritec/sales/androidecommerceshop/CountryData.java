package jalritec.sales.androidecommerceshop;

/**
 * Country names and their dialling codes, without "+", at the same positions.
 */
public class CountryData {
    public static final String[] countryNames = {"Australia", "Bangladesh", "Canada", "India", "Nepal",
            "Singapore", "Sri Lanka", "United Arab Emirates", "United Kingdom", "United States"};

    public static final String[] countryAreaCodes = {"61", "880", "1", "91", "977",
            "65", "94", "971", "44", "1"};
}
