/*
 * Declares an empty, non-extendable class with no members.
 */
package com.cyvelor.photovault.tasks;

public final class TaskConstants {
}
