package app.login.data;

/**
 * The one-key login SDK's carrier settings: how long it waits for each carrier's answer (ms).
 */
public class CarrierConfig {
    public static final String carrierConfigJson =
            "{\"mobile\":{\"timeout\":5000},\"unicom\":{\"timeout\":5000},\"telecom\":{\"timeout\":5000}}";
}
