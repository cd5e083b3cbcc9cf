/*
 * Answers whether a named parameter of a named method is marked mandatory, using an XML table read
 * from the app's assets. The first call to checkIsMust builds the single instance. Its constructor
 * parses the asset once into an array of MethodBean, each holding a method name and a map from
 * parameter name to a mandatory flag. Later calls only look the pair up in that table, and the
 * Context passed to them is not used.
 */
package com.calbedex.v2;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParamCheck {

    private static final String TAG = "[divinng]ParamCheck";
    private static final String PARAM_CONFIG_PATH = "mgc_plugin/dlog/param_config.xml";
    /**
     * Single instance, created lazily under the class lock by checkIsMust. It is volatile so that
     * a thread which sees it non-null also sees the table its constructor finished filling.
     */
    private static volatile ParamCheck paramCheck;

    /**
     * 存储Xml配置文件
     */
    private MethodBean[] methodsConfig = new MethodBean[0];

    /**
     * 构造函数
     */
    private ParamCheck() {
    }

    /**
     * Only checkIsMust calls this constructor, and it has already rejected a null context, so
     * parsing runs once per process at most.
     */
    private ParamCheck(Context context) {
        /*
        对Xml文件进行解析
         */
        XmlLoader(context);
    }

    /**
     * 解析Xml: 把xml解析的数据存到methodsConfig
     *
     * @param context
     */
    private void XmlLoader(Context context) {
        // A parse or I/O failure, or a method or param element without a "name" or "ismust"
        // attribute, is only printed. methodsConfig then stays empty, so every check answers false,
        // and the load is not retried.
        InputStream is = null;
        try {
            // 检测Context是否存在
            if (context == null) {
                Log.e(TAG, "XmlLoader: context cannot be null");
            } else {
                // 获取Assets中指定路径的文件
                AssetManager am = context.getResources().getAssets();
                is = am.open(PARAM_CONFIG_PATH);

                DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
                DocumentBuilder dombui = domfac.newDocumentBuilder();
                Document dom = dombui.parse(is);

                // 获取文件的根元素节点
                Element element = dom.getDocumentElement();
                // Children of the root also include whitespace text and comment nodes, whose
                // getAttributes() returns null; only element nodes return an attribute map, so
                // only they are counted as methods. For example, a root holding two method
                // elements on separate lines has five children (text, method, text, method, text),
                // and methodCount ends at 2.
                NodeList listNode = element.getChildNodes();

                // 统计Method的个数
                int methodCount = 0;
                for (int i = 0; i < listNode.getLength(); i++) {
                    if (listNode.item(i).getAttributes() != null) {
                        methodCount++;
                    }
                }

                // Sized by the first pass, and the second pass skips the same attribute-less
                // nodes, so every slot gets filled and none stays null.
                MethodBean[] methodBeans = new MethodBean[methodCount];

                // methodCount 重新放置 0，用于 方法bean 的递增赋值
                methodCount = 0;
                for (int i = 0; i < listNode.getLength(); i++) {
                    Node nodeMethod = listNode.item(i);
                    NodeList nodeParams = nodeMethod.getChildNodes();
                    if (nodeMethod.getAttributes() == null) {
                        continue;
                    }
                    MethodBean methodBean = new MethodBean();

                    methodBean.setMethodName(nodeMethod.getAttributes().getNamedItem("name").getNodeValue());

                    for (int j = 0; j < nodeParams.getLength(); j++) {
                        Node nodeParam = nodeParams.item(j);
                        if (nodeParam.getAttributes() == null) {
                            continue;
                        }

                        // ismust is compared ignoring case, so "TRUE" or "True" gives true, while
                        // any other text, such as "yes", gives false. A repeated param name under
                        // one method replaces the earlier entry in the Hashtable.
                        methodBean.addParam(
                                nodeParam.getAttributes().getNamedItem("name").getNodeValue(),
                                // 提前判断，加快 if_must 的判断，免去每次使用时重新判断的过程
                                nodeParam.getAttributes().getNamedItem("ismust").getNodeValue().equalsIgnoreCase("true")
                        );
                    }
                    methodBeans[methodCount++] = methodBean;
                }
                // The array is assigned only after every method element has parsed, so an
                // exception partway through leaves the earlier empty table rather than a
                // half-filled one.
                methodsConfig = methodBeans;

                Log.i(TAG, "XmlLoader: 解析完成：" + methodsConfig.toString());
            }
        } catch (ParserConfigurationException parserConfigurationException) {
            parserConfigurationException.printStackTrace();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        } catch (SAXException saxException) {
            saxException.printStackTrace();
        } catch (NullPointerException nullPointerException) {
            nullPointerException.printStackTrace();
        } finally {
            // Closed in finally so the asset stream is released whether parsing succeeds or
            // throws; an error from close itself is ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * 实际进行参数是否必填进行检测
     *
     * @param methodName
     * @param paramName
     * @return
     */
    private boolean check(String methodName, String paramName) {
        boolean ret = false;
        // Walks every entry without stopping at a match. Method names compare ignoring case, so
        // when two entries match, the later one decides; parameter names are exact, case-sensitive
        // Hashtable keys. No matching method leaves false. Example: entries "Login" then "LOGIN"
        // both match "login", and the answer comes from "LOGIN".
        for (int i = 0; i < methodsConfig.length; i++) {
            // 找到指定的Method
            if (methodsConfig[i].getMethodName().equalsIgnoreCase(methodName)) {
                // 判断 param 的 if_must
                ret = methodsConfig[i].searchParam(paramName);
            }
        }

        return ret;
    }

    /**
     * 开放给用户使用的检测是否必填的接口
     * checkIsMust(getApplicationContext() , "DSLoginStat(String...)" , "vsOpenId");
     *
     * @param methodName
     * @param paramName
     * @return
     */
    public static boolean checkIsMust(Context context, String methodName, String paramName) {
        // 对传入参数进行判空
        if (context == null || TextUtils.isEmpty(methodName) || TextUtils.isEmpty(paramName)) {
            Log.e(TAG, "checkIsMust:传入的参数都不能为空");
            // A null context or an empty method or parameter name answers false before the
            // instance is built, so such a call never triggers parsing.
            return false;
        }

        // 双重锁实现单例模式
        if (paramCheck == null) {
            // The second null test inside the lock stops two threads that both saw null from each
            // parsing the asset and replacing the other's instance.
            synchronized (ParamCheck.class) {
                if (paramCheck == null) {
                    paramCheck = new ParamCheck(context);
                }
            }
        }

        return paramCheck.check(methodName, paramName);
    }

    /**
     * 存储 method 方法名称，以及 改方法的所有参数信息
     */
    private static class MethodBean implements Serializable {
        /*
        复写 toString ，用于查看加载的xml配置信息
         */

        /**
         * 方法名称
         */
        private String methodName;

        /**
         * params 列表
         */
        private Hashtable<String, Boolean> hashParams = new Hashtable<>();

        /**
         * 添加 param 到 params列表
         *
         * @param key 参数名
         * @param isMust 是否必填
         */
        public void addParam(String key, boolean isMust) {
            // Null or empty keys are logged and dropped, so the table never holds them.
            if (TextUtils.isEmpty(key)) {
                Log.e(TAG, "addParam: key竟然为空？？");
            } else {
                hashParams.put(key, isMust);
            }
        }

        /**
         * 获取方法名称
         *
         * @return
         */
        public String getMethodName() {
            return methodName;
        }

        /**
         * 在 hash表中查找 指定param key
         * 获取 if_name
         *
         * @param key
         * @return
         */
        public boolean searchParam(String key) {
            boolean ret = false;
            if (TextUtils.isEmpty(key)) {
                Log.e(TAG, "addParam: key竟然为空？？");
            } else {
                try {
                    // A key absent from the table yields null, and unboxing null into boolean
                    // throws NullPointerException; it is swallowed and ret stays false, so unknown
                    // parameters count as optional.
                    ret = hashParams.get(key);
                } catch (Exception ignore) {
                }
            }
            return ret;
        }

        /**
         * 设置方法名称
         *
         * @param methodName
         */
        public void setMethodName(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public String toString() {
            return "MethodBean{" +
                    "methodName='" + methodName + '\'' +
                    ", hashParams=" + hashParams +
                    '}';
        }
    }

}
