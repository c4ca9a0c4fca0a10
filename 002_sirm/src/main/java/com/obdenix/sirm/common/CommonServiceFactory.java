/*
 * Holds one instance each of the setting, attachment and enum services, created when the class
 * loads. Every getter hands back that same instance, so all callers share these services.
 */
package com.obdenix.sirm.common;

import com.obdenix.sirm.common.attachment.service.IAttachmentService;
import com.obdenix.sirm.common.attachment.service.impl.AttachmentServiceImpl;
import com.obdenix.sirm.common.setting.service.SettingService;
import com.obdenix.sirm.common.sirmenum.service.SirmEnumService;

/**
 * 公共服务(系统设置、附件、枚举)的入口.
 */
public class CommonServiceFactory {

    private static final SettingService settingService = new SettingService();

    /**
     * Typed as IAttachmentService, so callers reach only the interface's three lookups and not the
     * MetaDBContextSupport base of the implementation.
     */
    private static final IAttachmentService attachmentService = new AttachmentServiceImpl();

    private static final SirmEnumService sirmEnumService = new SirmEnumService();

    public static SettingService getSettingService() {
        return settingService;
    }

    public static IAttachmentService getAttachmentService() {
        return attachmentService;
    }

    public static SirmEnumService getSirmEnumService() {
        return sirmEnumService;
    }
}
