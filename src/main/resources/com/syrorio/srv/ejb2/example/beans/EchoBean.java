/*
 * A message-driven bean that answers each message that names a reply-to queue. onMessage reads the
 * message text, looks up the queue connection factory through JNDI, opens a connection, and sends
 * "echo: " followed by the text to the reply-to destination. Any failure, including a message that
 * is not text, is rethrown as an EJBException.
 */
package example.beans;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.ejb.MessageDrivenContext;
import javax.jms.Destination;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

/**
 * A message-driven bean: it answers each text message sent to its queue with "echo: " and the
 * text, sent to the message's reply-to queue.
 */
public class EchoBean implements MessageDrivenBean, MessageListener
{
	private MessageDrivenContext m_ctx;

	public void setMessageDrivenContext(MessageDrivenContext ctx)
	{
		m_ctx = ctx;
	}

	public void ejbCreate()
	{
	}

	public void onMessage(Message msg)
	{
		try {
			Destination replyTo = msg.getJMSReplyTo();
			// A message with no reply-to destination is dropped without an answer.
			if (null == replyTo)
				return;
			// A message that is not a TextMessage fails this cast, and the catch below wraps the
			// ClassCastException.
			String text = ((TextMessage)msg).getText();
			InitialContext ctx = new InitialContext();
			QueueConnectionFactory qcf = (QueueConnectionFactory)ctx.lookup("QueueConnectionFactory");
			QueueConnection conn = qcf.createQueueConnection();
			try {
				// The session is not transacted, so the reply is sent when send is called and not
				// held until a commit.
				QueueSession session = conn.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
				QueueSender sender = session.createSender((Queue)replyTo);
				sender.send(session.createTextMessage("echo: " + text));
			}
			finally {
				// The connection is closed even if creating the session or sending fails, and
				// closing it also closes its session and sender.
				conn.close();
			}
		}
		catch (Exception x) {
			throw new EJBException(x);
		}
	}

	public void ejbRemove()
	{
	}
}
