package app.data.model;

/**
 * The settings of a panel's config.
 */
public class ConfigSettings {
}
