package com.galtarel.shamir.utils.objects;

/**
 * Marks the report's header row (user name and personal code) in a ReportAdapterObject.
 */
public class ReportAdapterHeaderObject {
}
