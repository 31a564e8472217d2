package app.model;

import app.data.model.BaseRecord;

/**
 * Adds nothing to BaseRecord and serves as the payload of PresetCallback.onExtended.
 */
public class ExtendedModel extends BaseRecord {
}
