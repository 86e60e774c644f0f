/*
 * Empty common parent for the command builder classes; it declares no members.
 */
package com.velderel.reader.serviceimp.command;

public class BaseCommand {
}
