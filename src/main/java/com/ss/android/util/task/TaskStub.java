/*
 * Declares TaskStub, an empty class with only the implicit default constructor.
 */
package com.ss.android.util.task;

public class TaskStub {
}
