/*
 * Declares a class with no fields or methods, so it carries no behavior.
 */
package com.bravolor.mainmodel.helper.dictionarymanager;

public class FileDownLoadListener  {
}
