/*
 * BaseRecord subtype with no added members, delivered through PresetCallback.onExtended.
 */
package app.model;

import app.effect.sdk.media.core.base.record.BaseRecord;

public class ExtendedModel extends BaseRecord {
}
