/*
 * Presents a protobuf message to gRPC as an InputStream that serializes lazily. Until the first
 * read or drain, it holds only the message and reports its serialized size. After that it holds
 * either a byte stream over the remaining bytes or nothing, and once both fields are null the
 * stream is at its end.
 */
package app.protobuf;

import com.google.common.io.ByteStreams;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.grpc.Drainable;
import io.grpc.KnownLength;

final class ProtoInputStream extends InputStream implements Drainable, KnownLength {

  private MessageLite message;
  private final Parser<?> parser;
  private ByteArrayInputStream bytesStream;

  ProtoInputStream(MessageLite message, Parser<?> parser) {
    this.message = message;
    this.parser = parser;
  }

  @Override
  public int read() {
    if (message != null) {
      bytesStream = new ByteArrayInputStream(message.toByteArray());
      message = null;
    }

    if (bytesStream != null) {
      return bytesStream.read();
    }

    return -1;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (message != null) {
      int size = message.getSerializedSize();
      // An empty message counts as end of stream straight away.
      if (size == 0) {
        message = null;
        bytesStream = null;
        return -1;
      } else if (len >= size) {
        CodedOutputStream output = CodedOutputStream.newInstance(b, off, size);
        message.writeTo(output);
        output.flush();
        output.checkNoSpaceLeft();
        message = null;
        bytesStream = null;
        return size;
      } else {
        // When the buffer is smaller than the message, it is copied into a byte array that later
        // reads consume in pieces.
        bytesStream = new ByteArrayInputStream(message.toByteArray());
        message = null;
      }
    }

    if (bytesStream != null) {
      return bytesStream.read(b, off, len);
    }

    return -1;
  }

  MessageLite getMessage() {
    if (message != null) {
      return message;
    }
    // Only valid before the first read or drain, because both of them clear the message.
    throw new IllegalStateException("message not available");
  }

  Parser<?> getParser() {
    return parser;
  }

  @Override
  public int available() {
    if (message != null) {
      return message.getSerializedSize();
    } else if (bytesStream != null) {
      return bytesStream.available();
    }
    return 0;
  }

  @Override
  public int drainTo(OutputStream target) throws IOException {
    int written;
    if (message != null) {
      int size = message.getSerializedSize();
      message.writeTo(target);
      written = size;
      message = null;
    } else if (bytesStream != null) {
      written = (int) ByteStreams.copy(bytesStream, target);
      bytesStream = null;
    } else {
      written = 0;
    }
    return written;
  }
}
