package com.miretia.spreadsheet.conditionalformatting;

// Not modelled yet; the .xls writer drops these rules.
public abstract class TopOrBottomRankedCondition extends FormatCondition {
}
