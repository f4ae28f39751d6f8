/*
 * An empty class that declares no fields, methods or constructors.
 */
package com.galtarel.shamir.services.awarness;

public class DataCollector {
}
