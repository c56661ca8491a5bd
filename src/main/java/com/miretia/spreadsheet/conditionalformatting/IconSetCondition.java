package com.miretia.spreadsheet.conditionalformatting;

// Not modelled; the .xls writer drops these rules.
public abstract class IconSetCondition extends FormatCondition {
}
