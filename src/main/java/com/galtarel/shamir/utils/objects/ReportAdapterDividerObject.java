package com.galtarel.shamir.utils.objects;

/**
 * Marks a section divider row ("important to check" / "good to check") in a ReportAdapterObject.
 */
public class ReportAdapterDividerObject {
}
