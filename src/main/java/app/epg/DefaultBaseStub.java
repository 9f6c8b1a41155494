/*
 * Final subclass of BaseStub that adds no members.
 */
package app.epg;

import base.BaseStub;

public final class DefaultBaseStub extends BaseStub {
}
