/*
 * Stand-in for the maker's metadb framework (not served by any registry): an entity row held as a
 * map of its values under lower-case property names, the id also under "objid".
 */
package com.obdenix.base.metadb;

import java.util.Map;

public interface IMetaObject extends Map<String, Object> {

    /** Inserts the row when its id is null (and then sets the id), otherwise updates it. */
    void save();

    /** Deletes the row with this id. */
    void remove();
}
