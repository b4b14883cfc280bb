/*
 * Records heartbeats and encodes them into a header string. flushHeartBeats stores the current
 * time together with a value taken from userAgentPublisher. getHeartBeatHeader reads every stored
 * entry, prunes old ones, and returns the entries as gzip-compressed, base64-encoded JSON. Both
 * methods hand their work as a lambda together with executor, and each lambda synchronizes on the
 * controller, so a flush and a header build never touch storage at the same time. component pairs
 * the controller with HeartBeatInfo and HeartBeatFlusher and supplies a factory lambda for it.
 */
package heartbeat;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.annotation.NonNull;

import com.google.firebase.FirebaseApp;

import j7.b_2;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import l6.a0_2;
import l6.c_2;
import l6.q_2;
import l6.t_2;

import org.json.JSONArray;
import org.json.JSONObject;

import r4.j_2;
import r4.m_2;

public class HeartBeatController implements HeartBeatInfo, HeartBeatFlusher
{
	
	public final Set<HeartBeatSource> sources;
	public final Executor executor;
	public final Context context;
	public final b_2<HeartBeatStorage> storage;
	public final b_2<q7.i_2> userAgentPublisher;
	
	public HeartBeatController(Context context,
	                           String persistenceKey,
	                           Set<HeartBeatSource> sourceSet,
	                           b_2<q7.i_2> publisher,
	                           Executor executor)
	{
		// Storage is not built here. It comes from a lambda that creates a HeartBeatStorage from
		// the context and persistence key, and each use goes through storage.get().
		this(new t_2(() -> new HeartBeatStorage(context,
		                                        persistenceKey)),
		     sourceSet,
		     executor,
		     publisher,
		     context);
	}
	
	public HeartBeatController(b_2<HeartBeatStorage> storage,
	                           Set<HeartBeatSource> sources,
	                           Executor executor,
	                           b_2<q7.i_2> userAgentPublisher,
	                           Context context)
	{
		this.storage = storage;
		this.sources = sources;
		this.executor = executor;
		this.userAgentPublisher = userAgentPublisher;
		this.context = context;
	}
	
	@NonNull
	public static c_2<HeartBeatController> component()
	{
		// The listed types match what the factory lambda below reads from the container: Context,
		// FirebaseApp for its persistence key, the HeartBeatSource set, q7.i_2, and an Executor
		// qualified by h6.a_2.
		q_2 providerHeartbeat = q_2.k(q7.i_2.class);
		a0_2 executorQualified = a0_2.a(h6.a_2.class,
		                                Executor.class);
		return c_2.d(HeartBeatController.class,
		             HeartBeatInfo.class,
		             HeartBeatFlusher.class)
		          .b(q_2.i(Context.class))
		          .b(q_2.i(FirebaseApp.class))
		          .b(q_2.m(HeartBeatSource.class))
		          .b(providerHeartbeat)
		          .b(q_2.j(executorQualified))
		          .e(
				          container ->
						          new HeartBeatController(
								          container.a(Context.class),
								          container.a(FirebaseApp.class)
								                   .getPersistenceKey(),
								          container.f(HeartBeatSource.class),
								          container.e(q7.i_2.class),
								          (Executor) container.c(executorQualified)))
		          .c();
	}
	
	@Override
	public j_2<String> getHeartBeatHeader()
	{
		// When this check on the context fails, storage is never touched and m_2.e receives an
		// empty string.
		if (!k0.j_2.a(context))
		{
			return m_2.e("");
		}
		else
		{
			HeartBeatController controller = this;
			return m_2.c(executor,
			             () ->
			             {
				             synchronized (controller)
				             {
					             HeartBeatStorage heartBeatStorage =
							             controller.storage.get();
					             // Entries are read before deleteOldHeartBeats runs, so this
					             // header still includes any entries that the deletion then
					             // removes.
					             List<HeartBeatResult> results =
							             heartBeatStorage.getAll();
					             heartBeatStorage
							             .deleteOldHeartBeats();
					             JSONArray heartbeats = new JSONArray();
					             
					             for (int i = 0;
					                  i < results.size();
					                  ++i)
					             {
						             HeartBeatResult result =
								             results.get(i);
						             JSONObject entry = new JSONObject();
						             entry.put("agent",
						                       result.getUserAgent());
						             entry.put("dates",
						                       new JSONArray(
								                       result.getUsedDates()));
						             
						             heartbeats.put(entry);
					             }
					             
					             // The JSON looks like
					             // {"heartbeats":[{"agent":"ua","dates":["d1","d2"]}],"version":"2"}.
					             JSONObject header = new JSONObject();
					             header.put("heartbeats",
					                        heartbeats);
					             header.put("version",
					                        "2");
					             ByteArrayOutputStream byteStream =
							             new ByteArrayOutputStream();
					             
					             // gzip-compressed JSON, base64-encoded (flags 11)
					             try (Base64OutputStream base64Stream =
							                  new Base64OutputStream(byteStream,
							                                         11);
					                  GZIPOutputStream gzipStream =
							                  new GZIPOutputStream(base64Stream))
					             {
						             gzipStream.write(header.toString()
						                                    .getBytes("UTF-8"));
					             }
					             
					             // byteStream is read only after the try block closes both
					             // streams, because the gzip trailer and the final base64 bytes
					             // are written when the streams close.
					             return byteStream.toString("UTF-8");
				             }
			             });
		}
	}
	
	public j_2<Void> flushHeartBeats()
	{
		// With no registered sources nothing is recorded, and m_2.e receives null.
		if (sources.size() <= 0)
		{
			return m_2.e(null);
		}
		else if (!k0.j_2.a(context))
		{
			return m_2.e(null);
		}
		else
		{
			HeartBeatController controller = this;
			return m_2.c(
					executor,
					() ->
					{
						synchronized (controller)
						{
							// Each flush adds one entry stamped with the current wall-clock time
							// in milliseconds and the value from userAgentPublisher.get().a().
							controller.storage.get().addHeartBeat(System.currentTimeMillis(),
							                                      controller
									                                      .userAgentPublisher
									                                      .get()
									                                      .a());
							return null;
						}
					});
		}
	}
}
