/*
 * Empty base class with no fields or methods of its own.
 */
package com.welravel.skystore.models;

public class RequestDtoBase {
}
