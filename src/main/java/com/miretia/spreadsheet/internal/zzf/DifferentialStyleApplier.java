package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.conditionalformatting.DifferentialStyle;

import org.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.apache.poi.hssf.usermodel.HSSFFontFormatting;
import org.apache.poi.hssf.usermodel.HSSFPatternFormatting;
import org.apache.poi.ss.usermodel.PatternFormatting;

/**
 * Puts a rule's differential style on the .xls rule. Colours go in as palette indexes.
 */
class DifferentialStyleApplier {

    private final ConditionalFormatWriter owner;

    DifferentialStyleApplier(ConditionalFormatWriter owner) {
        this.owner = owner;
    }

    void applyDifferentialStyle(DifferentialStyle style, HSSFConditionalFormattingRule rule) {
        XlsColorPalette palette = owner.helper.getPalette();

        // Font formatting marks what it sets as changed, so it is created only when needed.
        if (style.getFontColor() != null || style.isBold() || style.isItalic()) {
            HSSFFontFormatting font = rule.createFontFormatting();
            if (style.isBold() || style.isItalic())
                font.setFontStyle(style.isItalic(), style.isBold());
            if (style.getFontColor() != null)
                font.setFontColorIndex(palette.findOrAddColor(style.getFontColor().getArgb()).getIndex());
        }

        // A solid fill in a rule shows its background colour.
        if (style.getFillColor() != null) {
            HSSFPatternFormatting fill = rule.createPatternFormatting();
            fill.setFillBackgroundColor(palette.findOrAddColor(style.getFillColor().getArgb()).getIndex());
            fill.setFillPattern(PatternFormatting.SOLID_FOREGROUND);
        }
    }
}
