/*
 * A message-only exception; tests expect it when a database login fails.
 */
package esri.workflow.exceptions

class WorkflowDataStoreException(message: String) extends Exception(message)
