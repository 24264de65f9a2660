/*
 * Keeps the process-wide list of share plugins, built once from the share.xml asset. getInstance
 * creates the single manager on its first call and keeps that call's application context; later
 * calls get the same manager whatever context they pass. Loading maps each child element of the
 * root to a plugin by tag name, lets that plugin read its attributes, and then orders the list by
 * SortId. Callers use getEnabledPlugins for display and the find and get methods to reach one
 * plugin.
 */
package oms.mmc.social.plugin;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ShareManager {
	private List<SharePlugin> plugins;
	private Context context;

	private static ShareManager instance;

	public static ShareManager getInstance(Context context) {
		// Synchronizing on the class keeps two threads from building two managers.
		synchronized (ShareManager.class) {
			if (instance == null) {
				instance = new ShareManager(context);
			}
			return instance;
		}
	}

	private ShareManager(Context context) {
		// The application context is held so the singleton does not keep an Activity alive. Every
		// plugin receives this same context.
		this.context = context.getApplicationContext();
		this.plugins = new ArrayList<SharePlugin>();
		this.loadPlugins();
	}

	private void loadPlugins() {
		InputStream stream = null;
		try {
			stream = this.context.getAssets().open("share.xml");
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(stream);
			Element rootElem = doc.getDocumentElement();
			NodeList nodes = rootElem.getChildNodes();
			int len = nodes.getLength();
			for (int i = 0; i < len; i++) {
				Node ele = nodes.item(i);
				// Only element nodes count, so whitespace text and comments between tags are
				// skipped.
				if (ele instanceof Element) {
					Element elem = (Element) ele;
					String elemName = elem.getTagName();
					SharePlugin sp = null;
					if ("SinaWeibo".equals(elemName)) {
						sp = new SinaWeiboSharePlugin(context);
					}
					else if ("TencentWeibo".equals(elemName)) {
						sp = new TencentWeiboSharePlugin(context);
					}
					else if ("QZone".equals(elemName)) {
						sp = new QZoneSharePlugin(context);
					}
					else if ("QQ".equals(elemName)) {
						sp = new QqSharePlugin(context);
					}
					else if ("Wechat".equals(elemName)) {
						sp = new WechatSharePlugin(context);
					}
					else if ("WechatTimeLine".equals(elemName)) {
						sp = new WechatTimeLineSharePlugin(context);
					}
					else if ("Facebook".equals(elemName)) {
						sp = new FacebookSharePlugin(context);
					}
					else if ("Twitter".equals(elemName)) {
						sp = new TwitterSharePlugin(context);
					}
					else if ("Instagram".equals(elemName)) {
						sp = new InstagramSharePlugin(context);
					}
					else if ("GooglePlus".equals(elemName)) {
						sp = new GooglePlusSharePlugin(context);
					}
					else if ("Email".equals(elemName)) {
						
					}
					else if ("ShortMessage".equals(elemName)) {
						
					}
					else if ("Other".equals(elemName)) {
						
					}
					else if ("UrlCopy".equals(elemName)) {
						
					}

					// Tags with no plugin class above leave sp null and are skipped. A tag that
					// appears twice yields two plugins.
					if (sp != null) {
						// readConfig runs before the sort because it sets the sortId the sort
						// uses.
						sp.readConfig(elem);
						this.plugins.add(sp);
					}
				}
			}
			// Collections.sort is stable, so plugins with equal SortId keep their order in the
			// file; SortId 3 sorts before 10.
			Collections.sort(this.plugins);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (stream != null) {
				try {
					stream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public List<SharePlugin> getEnabledPlugins() {
		// A fresh list is built on each call, so callers may change it without affecting the
		// manager's list.
		List<SharePlugin> list = new ArrayList<SharePlugin>();
		for (SharePlugin p : this.plugins) {
			if (p.enabled == true && p.isAvailable() == true) {
				list.add(p);
			}
		}
		return list;
	}

	public SharePlugin findByType(int type) {
		for (SharePlugin p : this.plugins) {
			// Returns the first match in SortId order, or null when no plugin has this type.
			if (type == p.getType()) {
				return p;
			}
		}
		return null;
	}

	public SharePlugin findByName(String name) {
		if (name == null) {
			return null;
		}
		for (SharePlugin p : this.plugins) {
			if (name.equals(p.getName())) {
				return p;
			}
		}
		return null;
	}

	public WechatSharePlugin getWechatPlugin() {
		for (SharePlugin p : this.plugins) {
			if (p instanceof WechatSharePlugin) {
				return (WechatSharePlugin) p;
			}
		}
		return null;
	}

	public WechatTimeLineSharePlugin getWechatTimeLinePlugin() {
		for (SharePlugin p : this.plugins) {
			if (p instanceof WechatTimeLineSharePlugin) {
				return (WechatTimeLineSharePlugin) p;
			}
		}
		return null;
	}
}
