package esri.workflow.enterprise.utils

import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

import play.api.Configuration

// A stored password is Base64 of AES cipher text under the SHA-256 digest of the application secret.
class WorkflowKeyUtil @Inject()(config: Configuration) {

  private val key = new SecretKeySpec(
    MessageDigest.getInstance("SHA-256").digest(config.get[String]("play.http.secret.key").getBytes(UTF_8)), "AES")

  def decryptKey(encrypted: String): String = {
    val cipher = Cipher.getInstance("AES")
    cipher.init(Cipher.DECRYPT_MODE, key)
    new String(cipher.doFinal(Base64.getDecoder.decode(encrypted)), UTF_8)
  }
}
