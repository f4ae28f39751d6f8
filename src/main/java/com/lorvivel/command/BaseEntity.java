package com.lorvivel.command;

/**
 * This is an empty abstract base that declares no members, so subclasses define all their fields.
 */
public abstract class BaseEntity {
}
