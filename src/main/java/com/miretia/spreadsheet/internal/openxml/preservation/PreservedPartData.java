package com.miretia.spreadsheet.internal.openxml.preservation;

/** Data read from a part that the model does not hold, kept so that it can be written back. */
public abstract class PreservedPartData {
}
