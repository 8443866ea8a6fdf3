/*
 * Builds a named Play Database from a configuration; Guice binds the pooled implementation by
 * default.
 */
package esri.workflow.enterprise.da.jdbc

import com.google.inject.ImplementedBy
import play.api.Configuration
import play.api.db.Database

@ImplementedBy(classOf[PooledDBFactoryImpl])
trait DBFactory {
  def getDatabase(name: String, config: Configuration): Database
}
