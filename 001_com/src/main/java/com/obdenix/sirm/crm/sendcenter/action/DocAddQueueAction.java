/*
 * Scans recent reports that may be sent and, for each matching send configuration with no queue
 * yet, hands the work to a small pool of worker threads. run() reads the look-back days setting
 * and loads candidate report rows. For each report it checks the send flag, loads the detail and
 * finds configurations by report type, then dispatches each unqueued (report, config) pair
 * round-robin to a DocQueueDealAction. Each worker drains its own FIFO through
 * dealDocSendConfigQueue, which saves a queue record and one detail row per resolved contact
 * address, filtered by checkContactRule. The stop flags and the RUN_THREAD_NUM counter are shared
 * between run(), the workers and stopThread/startThread; run() polls the counter until it reaches
 * zero before it returns.
 */
package com.obdenix.sirm.crm.sendcenter.action;

import com.obdenix.sirm.busin.crm.entity.IContact;
import com.obdenix.sirm.busin.crm.entity.IContactHandIndustry;
import com.obdenix.sirm.busin.crm.entity.ICustomerTeamMember;
import com.obdenix.sirm.busin.crm.entity.IFreezeMail;
import com.obdenix.sirm.busin.crm.entity.IProductSendQueue;
import com.obdenix.sirm.busin.crm.entity.IProductSendTemplate;
import com.obdenix.sirm.busin.crm.entity.IProductSubscribe;
import com.obdenix.sirm.busin.crm.entity.ProductSendQueueImpl;
import com.obdenix.sirm.busin.crm.entity.SendQueueDetailImpl;
import com.obdenix.sirm.common.setting.entity.ISetting;
import com.obdenix.sirm.crm.sendcenter.service.ICrmService;
import com.obdenix.sirm.crm.sendcenter.service.IDocService;
import com.obdenix.sirm.crm.sendcenter.service.ISettingService;
import com.obdenix.sirm.crm.sendcenter.service.SendCenterServiceFactory;
import com.obdenix.sirm.crm.sendcenter.util.ParamUtils;
import com.obdenix.sirm.crm.sendcenter.util.SendTemplateAnalysisHelper;
import com.obdenix.spirit.logger.LoggerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * 新增报告加入队列监测
 */
public class DocAddQueueAction implements Runnable, CommonAction {
	private final static Log logger = LoggerFactory.getLogger(DocAddQueueAction.class);
	// 立即停止
	private boolean stopImmediately = false;
	// 当前单元停止
	private boolean stopDocUnit = false;
	// 报告队列线程
	private List<DocQueueDealAction> queueThreads = new ArrayList<DocQueueDealAction>();

	/**
	 * Number of workers started and not yet finished. It is incremented just before each start()
	 * and decremented in the worker's finally block, and run() waits for it to reach 0.
	 */
	private Integer RUN_THREAD_NUM = 0;
	// 照顾属性
	private static final String PropertyName = "reporttypeid";

	/**
	 * The three services are looked up again at the start of every run() and are then used by the
	 * worker threads through this outer instance.
	 */
	private ISettingService settingService;
	private IDocService docService;
	private ICrmService crmService;

	/**
	 * Start of the current day (00:00:01), recomputed by each run() and passed as the date
	 * argument to findSendConfig and findProductSubscribeBySendConfig.
	 */
	private Date cDate;

	@Override
	public void run() {
		// 对日期进行 设置
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 1);
		cDate=cal.getTime();
		// The stop flags are checked before any service lookup, so a stopped instance does nothing
		// until startThread() clears them.
		if (stopImmediately || stopDocUnit) {// 外部通知休息
			logger.info("队列停止退出");
			return;
		}
		logger.info("开始处理报告入队列检测");
		settingService = SendCenterServiceFactory.getSetService();
		docService = SendCenterServiceFactory.getDocService();
		crmService = SendCenterServiceFactory.getCrmService();
		// 读取报告检索天数
		ISetting daySetting = settingService.getGlobalConfigByCatalogAndName("CRM", "DAYS_QUERYDOC_FORSEND");
		// Falls back to 0 when the setting is missing or its value fails to parse. For example "3"
		// gives 3, while "abc" or a null value throws, the exception is swallowed and day stays 0.
		int day = 0;
		if (daySetting != null) {
			try {
				day = Integer.valueOf(daySetting.getValue().toString());
			} catch (Exception ex) {
			}
		}
		List docList = docService.findSendDoc(day, 200, new HashMap<String, Object>());
		// Records each objid already seen in this run, so that duplicate rows for the same report
		// are skipped.
		Map<Integer, Boolean> docCheckMap = new HashMap<Integer, Boolean>();
		logger.info("本次共有" + docList.size() + "报告待处理");
		try {
			// Counts only dispatched work items, not reports, and drives the round-robin choice of
			// worker slot.
			int index = 0;
			for (Object obj : docList) {
				if (stopImmediately || stopDocUnit) {// 外部通知休息
					logger.info("队列停止退出");
					return;
				}
				Map docData = (Map) obj;
				int objId = ((Number) docData.get("objid")).intValue();
				// 同一报告关联多个股票或行业时会返回多行,只处理一次
				if (docCheckMap.put(objId, true) != null) {
					continue;
				}
				logger.info("入队列检查,DOCID:" + objId);
				try {
					// 检查报告是否满足发送条件
					logger.info("开始检查报告发送标识");
					// checkDocCanSend must echo the same id back. Any other return value means the
					// report is not to be sent.
					if (docService.checkDocCanSend(objId) != objId) {
						logger.info("报告状态为不发送,跳过.DOCID:" + objId);
					} else {
					logger.info("报告发送检查通过");
					// 根据docid读取完整的报告信息
					Map docDetail = docService.findDocDetail(objId);
					if (docDetail != null) {
						// 报告ID有效
						Number docTypeId = (Number) docDetail.get("reporttypeid");
						if (docTypeId != null) {
							// 报告类型有效，开始匹配对应的配置信息
							List sendConfigList = crmService.findSendConfig("reporttypeid", "integer", docTypeId.intValue(), cDate, 1);
							logger.info("发送配置数量:" + (sendConfigList != null ? sendConfigList.size() : 0));
							// 遍历结果，拿配置项目的id进行判断，依据id检查是否已经生成数据，以及对应的订阅信息是否生成
							for (Object config : sendConfigList) {
								Map sendConfig = (Map) config;
								Number configId = (Number) sendConfig.get("configid");
								if (configId != null) {
									// 判断是否已经生成队列
									List<IProductSendQueue> queueList = crmService.findSendQueue(configId.intValue(), ParamUtils.getDocSendProductId(), objId);
									// An existing queue for this (config, report product type,
									// report id) means an earlier run already handled the pair, so
									// it is not queued twice.
									if (queueList.size() > 0) {// 有效队列
										logger.info("队列已经存在不在发送!");
										continue;
									} else {// 未生成发送队列和订阅数据
										// The worker reads the "doc" and "config" keys of this map
										// in dealDocSendConfigQueue.
										Map data = new HashMap();
										data.put("doc", docDetail);
										data.put("config", config);
										if (stopImmediately || stopDocUnit) {// 外部通知休息
											logger.info("队列停止退出");
											return;
										}
										// Round-robin slot choice. With QUEUE_THREAD_COUNT of 3,
										// items 0, 1 and 2 create three workers and item 3 goes
										// back to slot 0. Replacement workers are appended at the
										// end of the list, so the slot positions of later workers
										// shift.
										int posIndex = index % ParamUtils.QUEUE_THREAD_COUNT;
										if (posIndex >= queueThreads.size()) {
											DocQueueDealAction action = new DocQueueDealAction(objId, docTypeId.intValue(), configId.intValue(), data);
											queueThreads.add(action);
											// The counter is raised before start(), so the wait
											// loop in run() cannot see 0 while a just-started
											// worker is still uncounted.
											synchronized (RUN_THREAD_NUM) {
												RUN_THREAD_NUM++;
												action.start();
											}
										} else {
											DocQueueDealAction action = queueThreads.get(posIndex);
											if (action != null) {
												// A live worker gets the record appended to its FIFO
												// and processes it before it finishes.
												if (action.isAlive()) {
													// 存活放入队列
													action.addQueue(objId, docTypeId.intValue(),
															configId.intValue(), data);
													// If the worker ended while the record was being
													// appended, it is taken out of the pool and a new
													// worker is started that carries the same record.
													if (action.getQueueSize() > 0 && !action.isAlive()) {
														queueThreads.remove(posIndex);
														action = new DocQueueDealAction(objId, docTypeId.intValue(),
																configId.intValue(), data);
														queueThreads.add(action);
														synchronized (RUN_THREAD_NUM) {
															RUN_THREAD_NUM++;
															action.start();
														}
													}
												} else {// 不存活
													// A finished worker cannot be restarted, so its slot
													// is refilled by a new thread that is appended to
													// the end of the list.
													queueThreads.remove(posIndex);
													action = new DocQueueDealAction(objId, docTypeId.intValue(),
															configId.intValue(), data);
													queueThreads.add(action);
													synchronized (RUN_THREAD_NUM) {
														RUN_THREAD_NUM++;
														action.start();
													}
												}
											} else {
												queueThreads.remove(posIndex);
												action = new DocQueueDealAction(objId, docTypeId.intValue(),
														configId.intValue(), data);
												queueThreads.add(action);
												synchronized (RUN_THREAD_NUM) {
													RUN_THREAD_NUM++;
													action.start();
												}
											}
										}
										// Advances only after a dispatch, so pairs that are
										// skipped do not change the rotation.
										index++;
									}
								}
							}
						}
					}
					}
				} catch (Exception ex) {
					// A failure on one report is logged and the loop carries on with the next
					// report.
					logger.error("处理报告入队列发生异常,DOCID:" + objId, ex);
				}
				logger.info("入队列检查结束,DOCID:" + objId);
			}
			// Polls every 500 ms until each worker has decremented the counter. stopThread(1) sets
			// the counter to 0, which also ends this wait.
			while (RUN_THREAD_NUM > 0) {
				Thread.sleep(500);
			}
		} catch (Exception ex) {
			logger.error(ex);
		} finally {
			logger.info("执行检查完毕!");
			// The pool is emptied and the counter reset, so the next run() starts fresh worker
			// threads.
			queueThreads.clear();
			synchronized (RUN_THREAD_NUM) {
				RUN_THREAD_NUM = 0;
			}
		}
	}

	final public static String CHECK_IND_SETTING = "SEND_DOC_CHECK_INDCODE";

	// 实际处理报告队列
	private int dealDocSendConfigQueue(int docId, int docTypeId, int configId, Map data) {
		// Builds and saves one queue for a (report, config) pair, then its detail rows. It returns
		// 0 on success or on stop, the number of subscriptions whose processing threw, or -1 if
		// the whole step failed.
		logger.info("报告的发送配置不在队列中,处理队列,DOCID:" + docId + ",CONFIGID:" + configId);
		int backCode = 0;
		IProductSendQueue queue = null;
		try {
			Map config = (Map) data.get("config");
			Map docData = (Map) data.get("doc");
			Number templateId = (Number) config.get("templateid");
			// Without a positive template id or a loaded template, nothing is saved and 0 is
			// returned.
			if (templateId != null && templateId.intValue() > 0) {
				IProductSendTemplate template = (IProductSendTemplate) 
				crmService.getEntityByTypeAndId("PRODUCTSENDTEMPLATE", templateId.intValue());
				if (template != null) {
					String templateTitle = template.getSubject();
					String templateContent = template.getContent();
					// 对模板进行处理
					String title = SendTemplateAnalysisHelper.analysisDocTemplateText(templateTitle, docId, docData);
					String content = SendTemplateAnalysisHelper.analysisDocTemplateText(templateContent, docId, docData);
					queue = new ProductSendQueueImpl();
					queue.setTitle(title);
					queue.setContent(content);
					// Status stays 10 while the details are written. The finally block turns 10
					// into 20, and the outer catch sets 0 instead.
					queue.setStatus(10);
					queue.setConfigId(configId);
					queue.setEnterTime(new Date());
					queue.setProductTypeId(ParamUtils.getDocSendProductId());
					queue.setProductId(docId);
					Number needProcess = (Number) config.get("needpdfprocess");
					queue.setNeedPdfProcess(needProcess != null ? needProcess.intValue() : 0);
					Number delay = (Number) config.get("delay");
					// The delay is in minutes. For example, a delay of 30 gives a send time of now
					// plus 30 minutes, and a null, 0 or negative delay sends now.
					if (delay != null && delay.intValue() > 0) {
						Calendar cCal = Calendar.getInstance();
						cCal.add(Calendar.MINUTE, delay.intValue());
						queue.setSendTime(cCal.getTime());
					} else {
						queue.setSendTime(new Date());
					}
					if (stopImmediately || stopDocUnit) {// 外部通知休息
						logger.info("队列停止退出");
						return 0;
					}
					// The queue is saved before any detail row, and each detail row then reads its
					// queueId from it.
					crmService.saveEntity(queue);
					// 生成订阅信息
					// 读取对应的订阅数据
					List<IProductSubscribe> subList = crmService.findProductSubscribeBySendConfig(configId, cDate, 0);
					if (subList.size() > 0) {
						Number sm = (Number) config.get("sendmethod");
						// A missing sendmethod defaults to 1 (email). 2 selects the mobile number,
						// and any other value leaves the address empty, so no detail row is
						// written.
						int sendMethod = sm != null ? sm.intValue() : 1;
						// 遍历构造订阅信息--同一个订阅项目中如果同时存在联系人和客户，那么
						// 以联系人为准
						Map<Integer, Boolean> contactCheckMap = new HashMap<Integer, Boolean>();
						Map<String, Boolean> mailCheckMap = new HashMap<String, Boolean>();
						for (IProductSubscribe subscribe : subList) {
							// Only stopDocUnit is polled inside the subscriber loop.
							if (stopDocUnit) {// 外部通知休息
								logger.info("队列退出");
								return 0;
							}
							try {
								// A subscription with a contact id uses only that contact.
								// Otherwise both its customer's contacts and its team members are
								// expanded.
								if (subscribe.getContactId() != null && subscribe.getContactId().intValue() > 0) {
									if (contactCheckMap.containsKey(subscribe.getContactId())) {
										logger.info("联系人已经入队列,为了不重复发送,不在处理，ID：" + subscribe.getContactId());
										continue;
									}
									contactCheckMap.put(subscribe.getContactId(), true);
									// 订阅数据里面直接绑定联系人ID，直接发送
									// 进行联系人发送规则判断，并且确定联系方式
									// 读取联系人
									IContact contact = (IContact) 
									crmService.getEntityByTypeAndId("CONTACT",subscribe.getContactId());
									// The contact id is already marked as seen, so a dismissed or
									// switched-off contact is not tried again through a customer
									// or team.
									if (contact != null && contact.getHasDimission().intValue() != 1
											&& contact.getPdtSendSwitch() != null
											&& contact.getPdtSendSwitch().intValue() == 1) {// 在职并且接收状态符合
										// 联系地址
										String address = "";
										if (sendMethod == 1) {// 邮箱
											String email = contact.getEmail_1();
											if (StringUtils.isNotEmpty(email)) {// 邮箱有效
												address = email;
											}
										} else if (sendMethod == 2) {// 短信
											String phone = contact.getMobile_1();
											// An email of only spaces passes isNotEmpty, while a
											// phone number of only spaces fails isNotBlank.
											if (StringUtils.isNotBlank(phone)) {
												address = phone;
											}
										}
										// 最终地址进行判断
										if (StringUtils.isNotEmpty(address) && !mailCheckMap.containsKey(address)
												&& this.checkContactRule(contact, docData)) {// 判断通过
											// The address is reserved before the save, so later
											// contacts that share it are skipped.
											mailCheckMap.put(address, true);
											SendQueueDetailImpl queueDetail = new SendQueueDetailImpl();
											queueDetail.setContactId(subscribe.getContactId());
											queueDetail.setTryTimes(0);
											queueDetail.setQueueId(queue.getId());
											queueDetail.setSendAddress(address);
											// New detail rows start with status 5 and zero tries.
											queueDetail.setStatus(5);
											if (stopDocUnit) {// 外部通知休息
												logger.info("队列退出");
												return 0;
											}
											crmService.saveEntity(queueDetail);
										} else {
											// This branch is also reached when the address was
											// already used or checkContactRule rejected the
											// contact.
											logger.info("该客户的对应联系方式为空，不发送。CONTACTID:" + contact.getId());
										}
									}
								} else {
									// Every contact of the subscribed customer is expanded,
									// skipping any contact already seen through another path.
									if (subscribe.getCustomerId() != null && subscribe.getCustomerId().intValue() > 0) {
										List<IContact> contacts = crmService.findContactByCustomerId(subscribe.getCustomerId());
										for (IContact contact : contacts) {
											if (contactCheckMap.containsKey(contact.getId())) {
												logger.info("联系人已经入队列,为了不重复发送,不在处理，ID：" + contact.getId());
												continue;
											}
											// Dismissed or switched-off contacts are still marked
											// as seen, so the team path skips them too.
											if ((contact.getHasDimission() != null && contact.getHasDimission()
													.intValue() == 1)// 离职
													|| (contact.getPdtSendSwitch() == null || contact
															.getPdtSendSwitch().intValue() != 1)) {// 发送开关关闭
												contactCheckMap.put(contact.getId(), true);
												logger.info("发送开关关闭,\u3000或人员离职,不在处理，ID：" + contact.getId());
												continue;
											}
											// 进行联系人发送规则判断
											contactCheckMap.put(contact.getId(), true);
											// 联系地址
											String address = "";
											if (sendMethod == 1) {// 邮箱
												String email = contact.getEmail_1();
												if (StringUtils.isNotEmpty(email)) {// 邮箱有效
													address = email;
												}
											} else if (sendMethod == 2) {// 短信
												String phone = contact.getMobile_1();
												if (StringUtils.isNotBlank(phone)) {
													address = phone;
												}
											}
											// 最终地址进行判断
											if (StringUtils.isNotEmpty(address)
													&& !mailCheckMap.containsKey(address)
													&& this.checkContactRule(contact, docData)) {// 判断通过
												mailCheckMap.put(address, true);
												SendQueueDetailImpl queueDetail = new SendQueueDetailImpl();
												queueDetail.setContactId(contact.getId());
												queueDetail.setTryTimes(0);
												queueDetail.setQueueId(queue.getId());
												queueDetail.setSendAddress(address);
												queueDetail.setStatus(5);
												if (stopDocUnit) {// 外部通知休息
													logger.info("队列退出");
													return 0;
												}
												crmService.saveEntity(queueDetail);
											} else {
												logger.info("该客户的对应联系方式为空，不发送。CONTACTID:" + contact.getId());
											}
										}
									}
									// Team members of type 2 are single contacts, and type 1
									// members are customers whose contacts are all expanded.
									if (subscribe.getTeamId() != null && subscribe.getTeamId().intValue() > 0) {
										List<ICustomerTeamMember> teamMembers = crmService.findActiveMemberByTeamId(subscribe
												.getTeamId());
										for (ICustomerTeamMember member : teamMembers) {
											// Same handling as a directly subscribed contact.
											if (member.getMemberType().intValue() == 2) {// 联系人
												if (contactCheckMap.containsKey(member.getMemberId())) {
													logger.info("联系人已经入队列,为了不重复发送,不在处理，ID：" + member.getMemberId());
													continue;
												}
												contactCheckMap.put(member.getMemberId(), true);
												// 进行联系人发送规则判断，并且确定联系方式
												// 读取联系人
												IContact contact = (IContact) 
												crmService.getEntityByTypeAndId("CONTACT", member.getMemberId());
												if (contact != null && contact.getHasDimission().intValue() != 1
														&& contact.getPdtSendSwitch() != null
														&& contact.getPdtSendSwitch().intValue() == 1) {// 在职并且接收状态符合
													// 联系地址
													String address = "";
													if (sendMethod == 1) {// 邮箱
														String email = contact.getEmail_1();
														if (StringUtils.isNotEmpty(email)) {// 邮箱有效
															address = email;
														}
													} else if (sendMethod == 2) {// 短信
														String phone = contact.getMobile_1();
														if (StringUtils.isNotBlank(phone)) {
															address = phone;
														}
													}
													// 最终地址进行判断
													if (StringUtils.isNotEmpty(address)
															&& !mailCheckMap.containsKey(address)
															&& this.checkContactRule(contact, docData)) {// 判断通过
														mailCheckMap.put(address, true);
														SendQueueDetailImpl queueDetail = new SendQueueDetailImpl();
														queueDetail.setContactId(contact.getId());
														queueDetail.setTryTimes(0);
														queueDetail.setQueueId(queue.getId());
														queueDetail.setSendAddress(address);
														queueDetail.setStatus(5);
														if (stopDocUnit) {// 外部通知休息
															logger.info("队列退出");
															return 0;
														}
														crmService.saveEntity(queueDetail);
													} else {
														logger.info("该客户的对应联系方式为空，不发送。CONTACTID:" + contact.getId());
													}
												}
											} else if (member.getMemberType().intValue() == 1) {// 客户
												// 读取该客户下面的所有联系人
												List<IContact> contacts = crmService
														.findContactByCustomerId(member.getMemberId());
												// Same handling as the contacts of a subscribed
												// customer.
												for (IContact contact : contacts) {
													if (contactCheckMap.containsKey(contact.getId())) {
														logger.info("联系人已经入队列,为了不重复发送,不在处理，ID：" + contact.getId());
														continue;
													}
													if ((contact.getHasDimission() != null && contact
															.getHasDimission().intValue() == 1)
															|| (contact.getPdtSendSwitch() == null || contact
																	.getPdtSendSwitch().intValue() != 1)) {
														contactCheckMap.put(contact.getId(), true);
														logger.info("发送开关关闭,或人员离职，不在处理，ID：" + contact.getId());
														continue;
													}
													// 进行联系人发送规则判断
													contactCheckMap.put(contact.getId(), true);
													// 联系地址
													String address = "";
													if (sendMethod == 1) {// 邮箱
														String email = contact.getEmail_1();
														if (StringUtils.isNotEmpty(email)) {// 邮箱有效
															address = email;
														}
													} else if (sendMethod == 2) {// 短信
														String phone = contact.getMobile_1();
														if (StringUtils.isNotBlank(phone)) {
															address = phone;
														}
													}
													// 最终地址进行判断
													if (StringUtils.isNotEmpty(address)
															&& !mailCheckMap.containsKey(address)
															&& this.checkContactRule(contact, docData)) {// 判断通过
														mailCheckMap.put(address, true);
														SendQueueDetailImpl queueDetail = new SendQueueDetailImpl();
														queueDetail.setContactId(contact.getId());
														queueDetail.setTryTimes(0);
														queueDetail.setQueueId(queue.getId());
														queueDetail.setSendAddress(address);
														queueDetail.setStatus(5);
														if (stopDocUnit) {// 外部通知休息
															logger.info("队列退出");
															return 0;
														}
														crmService.saveEntity(queueDetail);
													} else {
														logger.info("该客户的对应联系方式为空，不发送。CONTACTID:" + contact.getId());
													}
												}
											}
										}
									}
								}
							} catch (Exception ex) {
								// A failed subscription is counted in backCode, and the remaining
								// subscriptions are still processed.
								logger.error(ex);
								backCode++;
							}
						}
					} else {
						logger.info("没有相关订阅信息");
					}
				} else {
					logger.info("发送模板实例为空,不处理");
				}
			} else {
				logger.info("发送模板ID为空,不处理");
			}
		} catch (Exception ex) {
			logger.error(ex);
			// After a failure, a queue that was already created is saved with status 0, so the
			// finally block leaves it unchanged.
			backCode = -1;
			if (queue != null) {
				queue.setStatus(0);
				crmService.saveEntity(queue);
			}
		} finally {
			// On normal completion, and also on an early stop return, the queue is still at status
			// 10 here and is saved as 20.
			if (queue != null && queue.getStatus().intValue() == 10) {
				queue.setStatus(20);
				crmService.saveEntity(queue);
			}
			logger.info("处理队列完毕,DOCID:" + docId + ",CONFIGID:" + configId + ",STATUS:" + backCode);
		}
		return backCode;
	}

	// 联系人的发送条件判断
	// 系统全局设置属性
	private boolean checkContactRule(IContact contact, Map doc) {
		// 全局属性判断
		// 检查是否存在于冻结邮箱
		if (StringUtils.isNotBlank(contact.getEmail_1())) {
			// A contact whose first email appears in the frozen-mail lookup is rejected whatever
			// the send method.
			List<IFreezeMail> fMails = crmService.findFreezeMail(contact.getEmail_1(), 0);
			if (fMails.size() > 0) {
				logger.info("在冻结邮箱中,不发送!");
				return false;
			}
		}
		// 读取报告的ind,bigtype,和设置属性
		Number bigType = (Number) doc.get("bigtype");
		String indCode = (String) doc.get("indcode");
		// When this global switch is 1 and the report has an industry code and bigtype 2, a
		// contact with industry entries must match that code case-insensitively. For example, with
		// indcode "a01", the list ["A01"] passes, ["B02"] fails, and an empty list passes.
		if (ParamUtils.DOC_SEND_CHECK_IND_RULE == 1) {// 强制检查行业
			if (StringUtils.isNotEmpty(indCode) && bigType != null && bigType.intValue() == 2) {// 行研报告
				// 读取对应的联系人的负责行业
				List<IContactHandIndustry> indList = crmService.findContactHandIndustry(contact.getId());
				if (indList.size() > 0) {// 当存在行业设置数据的时候进行判断，否则则不进行判断，符合发送条件
					for (IContactHandIndustry ind : indList) {
						if(ind.getIndCode().equalsIgnoreCase(indCode)){
							return true;
						}
					}
					return false;
				}
			}
		}
		return true;
	}

	// 处理单元线程
	public class DocQueueDealAction extends Thread {
		/**
		 * FIFO of records in the order [docId, docTypeId, configId, data], guarded by its own
		 * monitor. The constructor seeds the first record and addQueue appends further ones.
		 */
		private List<List> queueList = new ArrayList<List>();

		public DocQueueDealAction(int docId, int docTypeId, int configId, Map data) {

			List record = new ArrayList();
			record.add(docId);
			record.add(docTypeId);
			record.add(configId);
			record.add(data);
			synchronized (queueList) {
				queueList.add(record);
			}
		}

		public void addQueue(int docId, int docTypeId, int configId, Map data) {
			List record = new ArrayList();
			record.add(docId);
			record.add(docTypeId);
			record.add(configId);
			record.add(data);
			synchronized (queueList) {
				queueList.add(record);
			}
			// A thread that has not started yet is started here and counted in RUN_THREAD_NUM.
			if (!this.isAlive()) {// 不存活，重新启动
				synchronized (RUN_THREAD_NUM) {
					RUN_THREAD_NUM++;
					this.start();
				}
			}
		}

		@Override
		public void run() {
			// The thread was built without a Runnable, so super.run() does nothing.
			super.run();
			try {
				List record = null;
				// Each record is taken and removed under the lock, so addQueue can append
				// concurrently. The loop ends at the first check that finds the list empty.
				synchronized (queueList) {
					if (queueList.size() > 0) {
						record = queueList.get(0);
						queueList.remove(0);
					}
				}
				while (record != null) {
					try {
						// The casts follow the order in which the constructor and addQueue add the
						// record fields.
						dealDocSendConfigQueue((Integer) record.get(0), (Integer) record.get(1),
								(Integer) record.get(2), (Map) record.get(3));
					} catch (Exception ex) {
						logger.error(ex);
					}
					synchronized (queueList) {
						if (queueList.size() > 0) {
							record = queueList.get(0);
							queueList.remove(0);
						} else {
							record = null;
						}
					}
				}
			} catch (Exception ex) {
				logger.error(ex);
			} finally {
				// The decrement is skipped at 0, since stopThread(1) or the end of run() may
				// already have zeroed the counter.
				synchronized (RUN_THREAD_NUM) {
					if (RUN_THREAD_NUM > 0) {
						RUN_THREAD_NUM--;
					}
				}
			}
		}

		public int getQueueSize() {
			return queueList.size();
		}
	}

	@Override
	public void stopThread(int type) {
		// Type 1 interrupts the live workers, zeroes the counter and sets stopImmediately. Type 2
		// only sets stopDocUnit, which run() and the subscriber loop poll. Other values do
		// nothing.
		if (type == 1) {// 立即停止队列 由于退出方式不是正常退出，清空相关的队列信息
			for (DocQueueDealAction action : queueThreads) {
				if (action != null && action.isAlive()) {
					action.interrupt();
				}
			}
			synchronized (RUN_THREAD_NUM) {
				RUN_THREAD_NUM = 0;
			}
			stopImmediately = true;
		} else if (type == 2) {// 当前单元停止
			stopDocUnit = true;
		}
	}

	@Override
	public void startThread() {
		// Both flags must be cleared before a stopped instance's run() does any work again.
		stopDocUnit = false;
		stopImmediately = false;
	}
}
