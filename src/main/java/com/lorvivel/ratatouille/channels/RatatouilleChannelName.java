package com.lorvivel.ratatouille.channels;

/**
 * The data channels the engine takes.
 */
public enum RatatouilleChannelName {
    ActivityRecognition, Bluetooth, Charger, Location, MobileSteps, Router, Satellites, VisibleAccessPoints
}
