package taldenex;

/**
 * Created by SignerCSV and not used further.
 */
public class Anchor {
}
