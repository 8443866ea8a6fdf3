/*
 * Opens a short-lived database for one unit of work. The caller's connection settings gain the
 * application's logSql flag, the password is decrypted, and play.db.prototype fills in the
 * remaining defaults. A fresh database from DBFactory then supplies one connection. The caller's
 * block gets that connection and returns a Future; when it completes, whether it succeeds or
 * fails, the connection is closed and the database shut down.
 */
package esri.workflow.enterprise.da.jdbc

import java.sql.Connection

import javax.inject.Inject

import com.typesafe.config.ConfigFactory
import esri.workflow.enterprise.utils.WorkflowKeyUtil
import esri.workflow.exceptions.WorkflowDataStoreException
import play.api.Configuration
import play.api.Logger
import play.api.libs.json.JsObject

import scala.concurrent.ExecutionContext
import scala.concurrent.Future

class JdbcClient @Inject()(private[this] val dbFactory:DBFactory, keyUtil: WorkflowKeyUtil, val applicationConfig: Configuration, implicit val ec: ExecutionContext) {

  private val logger: Logger = Logger(this.getClass)
  private val dbName = "hostedDatastore"

  private def getConnectionConfiguration(configInfo:JsObject): Configuration = {
    val logSql = applicationConfig.getOptional[Boolean](s"db.$dbName.logSql").getOrElse(false)
    // JsObject + replaces the key, so db.hostedDatastore.logSql (default false) overrides any
    // logSql already in configInfo.
    val withLogging = configInfo+("logSql" -> play.api.libs.json.JsBoolean(logSql))
    Configuration(ConfigFactory.parseString(withLogging.toString()))
  }

  private[da] def withDatabase[T](configInfo:JsObject, autocommit:Boolean = true)(block: Connection => Future[T]): Future[T] = {
    val dbConfig: Configuration = getConnectionConfiguration(configInfo)
    logger.trace(s"Connecting to hosted database with config: ${Configuration(dbConfig.underlying.withoutPath("password"))}")
    // The stored password is encrypted; the pool needs the plain one
    val encryptedPass = dbConfig.get[String]("password")
    val unencryptedPass = keyUtil.decryptKey(encryptedPass)
    // The decrypted value wins because dbConfig is only the fallback.
    val updatedDBConfig = Configuration("password" -> unencryptedPass).withFallback(dbConfig)

    val fallback = applicationConfig.underlying.getConfig("play.db.prototype")
    val prototypedConfig = Configuration(updatedDBConfig.underlying.withFallback(fallback))

    val db = dbFactory.getDatabase(dbName, prototypedConfig)
    val connection: Connection = try{
      db.getConnection(autocommit = autocommit)
    } catch {
      // The database is shut down here because the andThen cleanup is never reached on this path.
      case e: Exception =>
        logger.error("Unable to connect to Workflow Datastore", e)
        db.shutdown()
        throw new WorkflowDataStoreException("Unable to connect to Workflow Datastore")
    }

    block(connection).andThen { case _ =>
      logger.trace("Closing db connection")
      connection.close()
      db.shutdown()
    }
  }

}
